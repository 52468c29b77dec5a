#!/usr/bin/env python3
"""Lists the layouts of src/main/res/layout whose views have no order: a LinearLayout
with no orientation whose row can't hold its views (one is match_parent or 0dp with no weight ahead
of others); a view that is match_parent along its LinearLayout's orientation, with no weight, ahead
of other shown views (they get 0 px); three or more shown views with no place of their own in a
FrameLayout, RelativeLayout or ConstraintLayout (they lie on each other at its top left); five or
more views that stand in the order of their ids' names, a list with no order (a numbered row such as
rb_0 to rb_5 is in its own order and is not listed; a title bar put first is not counted).
Usage: scripts/layout_order.py [layout ...]"""
import glob, os, sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
FULL = ('match_parent', 'fill_parent')
RELATIVE = ('layout_align', 'layout_below', 'layout_above', 'layout_toLeftOf', 'layout_toRightOf',
            'layout_toStartOf', 'layout_toEndOf', 'layout_center')


def kind(tag):
    t = tag.split('.')[-1]
    if t.endswith('LinearLayout') or t in ('RadioGroup', 'TableRow', 'TableLayout'):
        return 'linear'
    if t in ('RelativeLayout', 'PercentRelativeLayout'):
        return 'relative'
    if t == 'ConstraintLayout':
        return 'constraint'
    if t in ('FrameLayout', 'CardView', 'MaterialCardView'):
        return 'frame'
    return None


def shown(el):
    return el.get(A + 'visibility') not in ('gone', 'invisible') and el.tag not in ('include', 'merge', 'requestFocus', 'tag')


def placed(el, k):
    names = [n.split('}')[-1] for n in el.attrib]
    if k == 'frame':
        return 'layout_gravity' in names or any(n.startswith('layout_margin') for n in names)
    if k == 'relative':
        return any(n.startswith(RELATIVE) for n in names)
    return any(n.startswith('layout_constraint') for n in names)


def name(el):
    return (el.get(A + 'id') or '').split('/')[-1] or el.tag.split('.')[-1]


def faults(root):
    out = []
    stack = [root]
    while stack:
        el = stack.pop()
        kids = list(el)
        stack.extend(kids)
        k = kind(el.tag)
        vis = [c for c in kids if shown(c)]
        ids = [(c.get(A + 'id') or '').split('/')[-1] for c in kids if c.get(A + 'id')]
        if kids and kids[0].get(A + 'id') and 'bar' in kids[0].tag.lower() + ids[0].lower():
            ids = ids[1:]  # a title bar put first, ahead of a list with no order
        numbered = len({i.rstrip('0123456789') for i in ids}) == 1
        if len(ids) > 4 and ids == sorted(ids, key=str.lower) and not numbered:
            out.append('%s lists %d views in the order of their ids: %s' % (name(el), len(ids), ', '.join(ids[:6])))
        if k == 'linear' and len(vis) > 1:
            orient = el.get(A + 'orientation')
            if el.tag.endswith('TableLayout') or (el.tag == 'RadioGroup' and not orient):
                orient = 'vertical'
            along = 'layout_height' if orient == 'vertical' else 'layout_width'
            for i, c in enumerate(vis[:-1]):
                size, weight = c.get(A + along), c.get(A + 'layout_weight')
                if size in FULL and not weight:
                    out.append('%s %s is %s ahead of %d view(s)%s' % (name(el), name(c), along.split('_')[1] + ' match_parent',
                               len(vis) - 1 - i, '' if orient else ' (no orientation)'))
                    break
                if size == '0dp' and not weight:
                    out.append('%s %s is 0dp %s with no weight' % (name(el), name(c), along.split('_')[1]))
        elif k and len(vis) > 2:
            loose = [c for c in vis if not placed(c, k)]
            if len(loose) > 2:
                out.append('%s %s holds %d views with no place: %s' % (name(el), el.tag.split('.')[-1], len(loose),
                           ', '.join(name(c) for c in loose[:6])))
    return out


def main():
    paths = ['src/main/res/layout/%s.xml' % n for n in sys.argv[1:]] or sorted(glob.glob('src/main/res/layout/*.xml'))
    n = 0
    for p in paths:
        for f in faults(ET.parse(p).getroot()):
            print('%s\t%s' % (os.path.basename(p)[:-4], f))
            n += 1
    print('%d fault(s)' % n)


if __name__ == '__main__':
    main()
