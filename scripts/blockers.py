#!/usr/bin/env python3
"""Ranks the files that still have compile errors of their own by how many files left out of the
build name their class (a rough count of what each one holds back). Run scripts/check.sh first."""
import collections, os, re
os.chdir(os.path.join(os.path.dirname(__file__), ".."))
errs = {l.split()[1]: int(l.split()[0]) for l in open("target/check/errors-by-file.txt")}
excl = re.findall(r"<exclude>(.*?)</exclude>", open("pom.xml").read())
texts = []
for e in excl:
    for root in ("src/main/java", "stubs"):
        p = os.path.join(root, e)
        if os.path.exists(p):
            texts.append((p, open(p, encoding="utf-8", errors="ignore").read()))
cnt = collections.Counter()
for f in errs:
    name = os.path.basename(f)[:-5]
    rx = re.compile(r"\b" + re.escape(name) + r"\b")
    cnt[f] = sum(1 for p, t in texts if p != f and rx.search(t))
for f, n in cnt.most_common(int(os.environ.get("TOP", "80"))):
    print(f"{n:5d} dependents {errs[f]:4d} errors  {f}")
