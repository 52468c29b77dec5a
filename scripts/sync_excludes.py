#!/usr/bin/env python3
"""Finds the largest set of source files that compiles (dropping, round by round, each file with
an error) and writes the rest into pom.xml's compiler excludes. Needs target/cp.txt and
target/aar-classes (mvn generate-sources; scripts/classpath.sh)."""
import os, re, subprocess, sys, tempfile
os.chdir(os.path.join(os.path.dirname(__file__), ".."))
ROOTS = ["src/main/java", "stubs"]
files = {}
for root in ROOTS:
    for d, _, names in os.walk(root):
        for n in names:
            if n.endswith(".java"):
                p = os.path.join(d, n)
                files[p] = os.path.relpath(p, root)
gen = [os.path.join(d, n) for d, _, ns in os.walk("target/generated-sources/r") for n in ns if n.endswith(".java")]
cp = "target/android-patch:" + open("target/cp.txt").read().strip() + ":target/aar-classes"
keep = set(files)
while True:
    with tempfile.TemporaryDirectory() as tmp:
        with open(f"{tmp}/files.txt", "w") as f:
            f.write("\n".join(sorted(keep) + gen))
        r = subprocess.run(["javac", "-proc:none", "-nowarn", "-encoding", "UTF-8", "-Xmaxerrs", "200000",
                            "-XDshould-stop.ifError=FLOW", "-J-Xmx4g", "-cp", cp, "-d", f"{tmp}/out",
                            f"@{tmp}/files.txt"], capture_output=True, text=True)
    bad = {m for m in re.findall(r"^(\S+\.java):\d+: error", r.stderr, re.M)} & keep
    print(f"{len(keep)} files, {len(bad)} with errors", file=sys.stderr)
    if not bad:
        if r.returncode != 0:
            print(r.stderr[-3000:], file=sys.stderr); sys.exit(1)
        break
    keep -= bad
excluded = sorted(files[p] for p in files if p not in keep)
pom = open("pom.xml").read()
block = "".join(f"            <exclude>{p}</exclude>\n" for p in excluded)
pom = re.sub(r"(<!-- EXCLUDES-BEGIN[^\n]*\n)(.*?)(<!-- EXCLUDES-END)", lambda m: m.group(1) + block + m.group(3), pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(f"{len(keep)} compile, {len(excluded)} left out")
