#!/usr/bin/env python3
"""Which files with errors of their own hold back the named files? Follows the project classes each
file names (imports and same-package names) and prints those in the closure that have errors
(target/check/errors-by-file.txt from scripts/check.sh)."""
import os, re, sys, collections
os.chdir(os.path.join(os.path.dirname(__file__), ".."))
files = {}
for root in ("src/main/java", "stubs"):
    for d, _, ns in os.walk(root):
        for n in ns:
            if n.endswith(".java"):
                p = os.path.join(d, n)
                fq = os.path.relpath(p, root)[:-5].replace("/", ".")
                files[fq] = p
bypkg = collections.defaultdict(dict)
for fq, p in files.items():
    pkg, _, name = fq.rpartition(".")
    bypkg[pkg][name] = fq
errs = {l.split()[1]: int(l.split()[0]) for l in open("target/check/errors-by-file.txt")}
def deps(fq):
    t = open(files[fq], encoding="utf-8", errors="ignore").read()
    t = re.sub(r"//.*|/\*.*?\*/", "", t, flags=re.S)
    words = set(re.findall(r"\b[A-Z]\w*\b", t))
    out = set()
    for imp in re.findall(r"^import\s+([\w.]+)\s*;", t, re.M):
        if imp in files: out.add(imp)
    for pk in [fq.rpartition(".")[0]] + re.findall(r"^import\s+([\w.]+)\.\*\s*;", t, re.M):
        for name, f in bypkg.get(pk, {}).items():
            if name in words: out.add(f)
    for m in re.findall(r"\b((?:[a-z]\w*\.)+[A-Z]\w*)", t):
        if m in files: out.add(m)
    return out - {fq}
start = [os.path.relpath(a, "src/main/java")[:-5].replace("/", ".") for a in sys.argv[1:]]
seen, todo = set(start), list(start)
while todo:
    f = todo.pop()
    for d in deps(f):
        if d not in seen:
            seen.add(d); todo.append(d)
bad = sorted((errs[files[f]], files[f]) for f in seen if files[f] in errs)
for n, p in sorted(bad, reverse=True):
    print(f"{n:4d} {p}")
print(f"{len(seen)} files in the closure, {len(bad)} with errors", file=sys.stderr)
