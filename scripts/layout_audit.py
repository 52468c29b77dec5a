#!/usr/bin/env python3
"""Lists the controls of src/main/res/layout that a user can't see or use, from what the Java
sources do with their ids: tapped views with no size or no word/picture, containers the
code fills that hold nothing, casts that differ from the layout's type, radio buttons outside
their group, fields with no hint, white text on white.  Usage: scripts/layout_audit.py [--fix] [layout...]
(--fix mends them in place with the words of scripts/layout_words.py and prints what it left)."""
import os, re, sys, glob
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
SRC = 'src/main/java'
TAPS = r'setOnClickListener|setOnCheckedChangeListener|setOnLongClickListener|setOnTouchListener'
TEXT = r'setText|setHint|setTextHtml|setContent|setTitle|setTitleText'
BARS = {'CusSettingBar'}  # custom rows whose title is the layout's android:text
HOLDER_TAPS = TAPS + r'|addOnClickListener|addOnLongClickListener'  # BaseQuickAdapter rows' children
PICT = (r'setImageResource|setImageBitmap|setImageDrawable|setImageURI|setBackgroundResource|'
        r'setBackground|setBackgroundDrawable|setBackgroundColor|setImageUrl|setImage')
TEXTY = {'TextView', 'Button', 'EditText', 'CheckBox', 'RadioButton', 'CheckedTextView', 'Switch'}
GROUPS = {'LinearLayout', 'RelativeLayout', 'FrameLayout', 'ScrollView', 'HorizontalScrollView',
          'RadioGroup', 'androidx.constraintlayout.widget.ConstraintLayout'}


def java_files():
    for root in (SRC, 'stubs'):
        for d, _, fs in os.walk(root):
            for f in fs:
                if f.endswith('.java'):
                    yield os.path.join(d, f)


def load_sources():
    by_layout, by_id, texts = {}, {}, {}
    for path in java_files():
        t = open(path, encoding='utf-8', errors='replace').read()
        texts[path] = t
        for m in set(re.findall(r'\b(?:R\.layout|LayoutIds)\.(\w+)', t)):
            by_layout.setdefault(m, set()).add(path)
        for m in set(re.findall(r'\b(?:R\.id|IdRes)\.(\w+)', t)):
            by_id.setdefault(m, set()).add(path)
    # an adapter given its row layout by another file: new XAdapter(..., R.layout.row, ...)
    cls = {os.path.basename(p)[:-5]: p for p in texts}
    for t in list(texts.values()):
        for c, args in re.findall(r'\bnew\s+(\w+)(?:<[^>]*>)?\(([^;{]*?\bR\.layout\.\w+)', t):
            for m in re.findall(r'\bR\.layout\.(\w+)', args):
                if c in cls:
                    by_layout.setdefault(m, set()).add(cls[c])
    return by_layout, by_id, texts


def facts(text, vid):
    """What one source file does with the view of id vid."""
    ref = r'(?:R\.id|IdRes)\.%s\b' % vid
    f = {'cast': set(), 'tap': False, 'text': False, 'pict': False, 'fill': False, 'hint': False,
         'white': False, 'notes': set()}
    vars_ = set()
    for r in re.finditer(ref, text):
        a, b = text.rfind('\n', 0, r.start()) + 1, text.find('\n', r.end())
        line = re.sub(r'\(\(\w+\)\s*(\w+)\)', r'\1', text[a:b])  # ((BaseViewHolder) holder).getView(...)
        h = re.search(r'\.\s*(\w+)\(\s*(?:[^;()]*?,\s*)?' + ref + r'\s*[,)]', line)
        if h and re.fullmatch(HOLDER_TAPS, h.group(1)):
            f['tap'] = True
        if h and re.fullmatch(TEXT, h.group(1)):
            f['text'] = True
        if h and re.fullmatch(PICT, h.group(1)):
            f['pict'] = True
        # view holders' getView / getViewByPosition look the id up like findViewById
        m = re.search(r'(?:(\w+)\s*=\s*)?(?:\(\s*([\w.]+)\s*\)\s*)?[\w.()\[\]]*?(?:<(\w+)>)?\b(?:find\w*|get\w*View\w*)'
                      r'\(\s*(?:[\w.]+\s*,\s*)*' + ref + r'\s*\)\)?(\s*\.\s*(\w+))?', line)
        if not m:
            continue
        var, cast, call = m.group(1), m.group(2) or m.group(3), m.group(5)
        if cast:
            f['cast'].add(cast.split('.')[-1])
        if var:
            vars_.add(var)
            if not cast:
                d = re.search(r'\b([A-Z]\w*)(?:<[^>]*>)?\s+(?:\w+\s*,\s*)*%s\s*[;=,)]' % re.escape(var), text)
                if d and d.group(1) not in ('View', 'T', 'V'):
                    f['cast'].add(d.group(1))
        if call and re.fullmatch(TAPS, call):
            f['tap'] = True
        if call and re.fullmatch(TEXT, call):
            f['text'] = True
        c = re.search(r'//\s*(.*)', line)
        if c and re.search(r'[\u4e00-\u9fff]', c.group(1)):
            f['notes'].add(c.group(1).strip())
    if re.search(r'case\s+' + ref + r'\s*:', text):
        f['tap'] = True
    if re.search(r'\b(?:add|replace)\(\s*' + ref, text):
        f['fill'] = True
    for v in vars_:
        v = re.escape(v)
        if re.search(r'\b%s\s*\.\s*(?:%s)\s*\(' % (v, TAPS), text):
            f['tap'] = True
        if re.search(r'\b%s\s*\.\s*(?:%s)\s*\(' % (v, TEXT), text):
            f['text'] = True
        if re.search(r'\b%s\s*\.\s*(?:%s)\s*\(' % (v, PICT), text) or \
                re.search(r'(?:into|display\w*|load\w*|show\w*|bind\w*)\([^;]*\b%s\s*[,)]' % v, text):
            f['pict'] = True
        if re.search(r'\b%s\s*\.\s*(?:addView|add)\s*\(' % v, text) or \
                re.search(r'(?:add|replace)\(\s*%s\s*\.getId\(\)' % v, text):
            f['fill'] = True
        if re.search(r'\b%s\s*\.\s*setHint\s*\(' % v, text):
            f['hint'] = True
        if re.search(r'\b%s\s*\.\s*setTextColor\([^;]*(?:color\.white\b|Color\.WHITE|#fff)' % v, text, re.I):
            f['white'] = True
    return f


def tag(el):
    return el.tag.split('.')[-1]


def cover(el, parents):
    """A plain View laid over the siblings before it, at their size: a click area."""
    p = parents.get(el)
    if p is None or tag(p) not in ('FrameLayout', 'RelativeLayout', 'ConstraintLayout'):
        return False
    before = list(p)[:list(p).index(el)]
    fills = all(el.get(A + d) == 'match_parent' for d in ('layout_width', 'layout_height'))
    if tag(p) == 'RelativeLayout':  # there a cover takes the covered sibling's bounds
        fills = bool(el.get(A + 'layout_alignTop') and el.get(A + 'layout_alignBottom')) and (
            el.get(A + 'layout_width') == 'match_parent' or bool(el.get(A + 'layout_alignLeft') and el.get(A + 'layout_alignRight')))
    return bool(before) and fills and any(len(list(b)) or tag(b) != 'View' for b in before)


def audit(path, by_layout, by_id, texts):
    name = os.path.basename(path)[:-4]
    try:
        root = ET.parse(path).getroot()
    except ET.ParseError as e:
        return [(name, '-', 'parse', str(e))]
    users = by_layout.get(name, set())
    out = []
    parents = {c: p for p in root.iter() for c in p}
    for el in root.iter():
        vid = (el.get(A + 'id') or '').split('/')[-1]
        if not vid:
            continue
        files = [p for p in users if p in by_id.get(vid, ())] or []
        if not files:
            continue
        fs = [facts(texts[p], vid) for p in files]
        cast = set().union(*(x['cast'] for x in fs))
        tap = any(x['tap'] for x in fs)
        settext = any(x['text'] for x in fs)
        pict = any(x['pict'] for x in fs)
        fill = any(x['fill'] for x in fs)
        notes = '; '.join(sorted(set().union(*(x['notes'] for x in fs))))
        t = tag(el)
        has_text = el.get(A + 'text') is not None
        has_pict = el.get(A + 'src') is not None or el.get(A + 'background') is not None
        h, w = el.get(A + 'layout_height'), el.get(A + 'layout_width')
        kids = len(list(el))
        if tap:
            if t == 'View' and not cover(el, parents):
                out.append((name, vid, 'plain View tapped', notes))
            elif t in TEXTY and not has_text and not settext and el.get(A + 'hint') is None:
                out.append((name, vid, 'tapped %s without word' % t, notes))
            elif t == 'ImageView' and not has_pict and not pict:
                out.append((name, vid, 'tapped ImageView without picture', notes))
            elif t in GROUPS and kids == 0 and not fill and not (has_pict and el.get(A + 'minHeight')):
                out.append((name, vid, 'tapped empty %s' % t, notes))
            if (h == '0dp' or w == '0dp') and el.get(A + 'layout_weight') is None:
                out.append((name, vid, 'tapped view of size 0', notes))
        if fill and t in GROUPS | {'View'} and kids == 0 and t != 'View':
            pass  # code fills it itself
        if fill and t == 'View':
            out.append((name, vid, 'container is a plain View', notes))
        for c in cast:
            if c in ('View', 'ViewGroup', 'Object') or c == t:
                continue
            if t == 'View' or (c in TEXTY | {'ImageView'} | GROUPS and t in TEXTY | {'ImageView'} | GROUPS
                               and not (c == 'TextView' and t in TEXTY)
                               and not (c in ('ViewGroup', 'LinearLayout') and t in ('RadioGroup',))):
                out.append((name, vid, 'cast %s but layout has %s' % (c, t), notes))
        if t in BARS and not has_text and not settext:
            out.append((name, vid, 'setting bar without title', notes))
        if t == 'RadioButton':
            p = parents.get(el)
            if p is None or tag(p) != 'RadioGroup':
                out.append((name, vid, 'RadioButton outside RadioGroup', notes))
        if t == 'EditText' and el.get(A + 'hint') is None and not any(x['hint'] for x in fs):
            out.append((name, vid, 'field without hint', notes))
        if any(x['white'] for x in fs) and not has_pict and not pict:
            out.append((name, vid, 'white text without background', notes))
        col = (el.get(A + 'textColor') or '').lower()
        if col in ('#fff', '#ffffff', '#ffffffff', '@android:color/white', '@color/white') and \
                el.get(A + 'background') is None:
            out.append((name, vid, 'white text without background', notes))
    return out


def main():
    args = [a for a in sys.argv[1:] if a != '--fix']
    paths = [a if a.endswith('.xml') else 'src/main/res/layout/%s.xml' % a for a in args] \
        or sorted(glob.glob('src/main/res/layout/*.xml'))
    if '--fix' in sys.argv:
        return fix(paths)
    by_layout, by_id, texts = load_sources()
    for p in paths:
        for row in audit(p, by_layout, by_id, texts):
            print('\t'.join(row))
    for row in missing_containers(paths, by_layout, texts):
        print('\t'.join(row))


def missing_containers(paths, by_layout, texts):
    """Ids a screen's base classes put fragments into that its layout does not hold."""
    cls = {os.path.basename(p)[:-5]: p for p in texts}
    fills = lambda t: set(re.findall(r'(?:replaceFragment|\.add|\.replace)\(\s*(?:R\.id|IdRes)\.(\w+)', t))
    for p in paths:
        name = os.path.basename(p)[:-4]
        have = set(re.findall(r'android:id="@\+id/(\w+)"', open(p, encoding='utf-8').read()))
        for user in by_layout.get(name, ()):
            seen, t = set(), texts[user]
            while True:
                m = re.search(r'class\s+\w+(?:<[^>]*>)?\s+extends\s+(\w+)', t)
                if not m or m.group(1) not in cls or m.group(1) in seen:
                    break
                seen.add(m.group(1))
                t = texts[cls[m.group(1)]]
                for vid in sorted(fills(t) - have):
                    yield (name, vid, 'container of %s missing' % m.group(1), '')


# --fix: mends what audit() finds, in place, with words from the lookup line's comment or the id.
def words():
    sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
    ns = {}
    exec(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'layout_words.py'), encoding='utf-8').read(), ns)
    return ns['NOISE'], ns['W'], ns.get('FIXED', {}), ns.get('LEAVE', {})


def word_for(layout, vid, notes, noise, w, fixed):
    if (layout, vid) in fixed:
        return fixed[(layout, vid)]
    if vid in fixed:
        return fixed[vid]
    if notes:
        n = re.findall(r'[\u4e00-\u9fff]+', notes.split(';')[0])
        if n and len(n[0]) <= 8:
            return n[0]
    toks = [t.lower() for t in re.split(r'_|(?<=[a-z])(?=[A-Z])|(?<=[a-z])(?=\d)', vid) if t]
    out = []
    for t in toks:
        t2 = t.rstrip('0123456789') or t
        if t2 in noise or t2 not in w or not w[t2]:
            continue
        if w[t2] not in out:
            out.append(w[t2])
    return ''.join(out[:2])


def start_tag(src, vid):
    return re.search(r'<([\w.]+)(\s[^<>]*?android:id="@\+id/%s"[^<>]*?)\s*(/?)>' % re.escape(vid), src)


def add_attr(src, vid, attr, value):
    m = start_tag(src, vid)
    if not m or ('android:%s=' % attr) in m.group(2):
        return src
    ind = re.search(r'\n([ \t]*)android:id', m.group(0))
    ind = ind.group(1) if ind else '    '
    body = m.group(0)
    end = len(body) - (2 if body.endswith('/>') else 1)
    body = body[:end].rstrip() + '\n%sandroid:%s="%s"' % (ind, attr, value) + (' />' if body.endswith('/>') else '>')
    return src[:m.start()] + body + src[m.end():]


def set_tag(src, vid, new):
    m = start_tag(src, vid)
    if not m:
        return src
    if m.group(3) != '/':
        return src  # has children: its closing tag would need renaming too
    return src[:m.start()] + '<' + new + src[m.start() + 1 + len(m.group(1)):]


def qualified(cls):
    if cls in TEXTY | {'ImageView', 'ViewStub'} | GROUPS:
        return cls
    for path in java_files():
        if os.path.basename(path) == cls + '.java':
            pkg = re.search(r'^package\s+([\w.]+);', open(path, encoding='utf-8', errors='replace').read(), re.M)
            return pkg.group(1) + '.' + cls if pkg else None
    return None


def stem(vid, noise):
    toks = [t.lower() for t in re.split(r'_|(?<=[a-z])(?=[A-Z])', vid) if t]
    return '_'.join(t for t in toks if t not in noise)


def adopt(src, vid, noise):
    """Moves into the empty group vid the self-closed siblings whose id means the same."""
    m = start_tag(src, vid)
    if not m or m.group(3) != '/':
        return src
    key = stem(vid, noise)
    if not key:
        return src
    kids = []
    for k in re.finditer(r'\n[ \t]*<([\w.]+)\s[^<>]*?android:id="@\+id/(\w+)"[^<>]*?/>', src):
        if k.group(2) != vid and stem(k.group(2), noise) == key and k.start() != m.start() - 1:
            kids.append(k)
    if not kids or any(k.start() <= m.start() < k.end() for k in kids):
        return src
    body = m.group(0)
    ind = re.search(r'\n([ \t]*)android:id', body)
    ind = ind.group(1)[:-4] if ind else ''
    inner = ''.join(k.group(0).replace('\n', '\n    ') for k in kids)
    new = body[:-2].rstrip() + '>' + inner + '\n%s</%s>' % (ind, m.group(1))
    out, last = [], 0
    for k in sorted(kids + [m], key=lambda x: x.start()):
        out.append(src[last:k.start()])
        out.append(new if k is m else '')
        last = k.end()
    out.append(src[last:])
    return ''.join(out)


def into_group(src, vid):
    """Moves the radio button vid into the layout's only RadioGroup."""
    if len(re.findall(r'<RadioGroup\b', src)) != 1:
        return src
    k = re.search(r'\n[ \t]*<RadioButton\s[^<>]*?android:id="@\+id/%s"[^<>]*?/>' % re.escape(vid), src)
    if not k:
        return src
    src = src[:k.start()] + src[k.end():]
    g = re.search(r'<RadioGroup\s[^<>]*?(/?)>', src)
    button = k.group(0).replace('\n', '\n    ')
    if g.group(1):
        ind = re.search(r'\n([ \t]*)android:', g.group(0)).group(1)[:-4]
        new = g.group(0)[:-2].rstrip() + '>' + button + '\n%s</RadioGroup>' % ind
        return src[:g.start()] + new + src[g.end():]
    e = src.index('</RadioGroup>', g.end())
    e = src.rindex('\n', 0, e)
    return src[:e] + button + src[e:]


def fix(paths):
    noise, w, fixed, leave = words()
    by_layout, by_id, texts = load_sources()
    missing = []
    for p in paths:
        rows = audit(p, by_layout, by_id, texts)
        if not rows:
            continue
        src = open(p, encoding='utf-8').read()
        name = os.path.basename(p)[:-4]
        casts = {r[1] for r in rows if r[2].startswith('cast ')}
        for _, vid, what, notes in rows:
            why = leave.get((name, vid), leave.get(vid))
            if why:
                missing.append((name, vid, what, why))
                continue
            if what == 'plain View tapped' and vid in casts:
                continue  # it takes the type the code casts it to
            word = word_for(name, vid, notes, noise, w, fixed)
            needs_word = what == 'plain View tapped' or 'without word' in what or what == 'field without hint' \
                or what == 'setting bar without title'
            if needs_word and not word:
                missing.append((name, vid, what))
                continue
            if what == 'plain View tapped':
                src = add_attr(set_tag(src, vid, 'TextView'), vid, 'text', word)
            elif what.startswith('tapped EditText') or what == 'field without hint':
                src = add_attr(src, vid, 'hint', word)
            elif 'without word' in what or what == 'setting bar without title':
                src = add_attr(src, vid, 'text', word)
            elif what == 'tapped ImageView without picture':
                src = add_attr(src, vid, 'src', '@drawable/gen_anim_placeholder')
            elif what == 'tapped view of size 0':
                m = start_tag(src, vid)
                if m and 'layout_weight' not in m.group(2):
                    body = m.group(0).replace('="0dp"', '="wrap_content"')
                    src = src[:m.start()] + body + src[m.end():]
            elif what.startswith('cast '):
                q = qualified(what.split()[1])
                if q:
                    src = set_tag(src, vid, q)
            elif what.startswith('tapped empty ') and what != 'tapped empty RadioGroup':
                moved = adopt(src, vid, noise)
                if moved == src and word:
                    # a row with no views of its own: a size, a plain shape and its word for readers
                    moved = add_attr(add_attr(add_attr(src, vid, 'minHeight', '40dp'), vid, 'background',
                                              '@color/color_EEEEEE'), vid, 'contentDescription', word)
                if moved == src:
                    missing.append((name, vid, what))
                src = moved
            elif what == 'RadioButton outside RadioGroup':
                src = into_group(src, vid)
            elif what == 'white text without background':
                src = add_attr(src, vid, 'background', '@color/gray')
            else:
                missing.append((name, vid, what))
        open(p, 'w', encoding='utf-8').write(src)
    for row in missing:
        print('\t'.join(row))


if __name__ == '__main__':
    main()
