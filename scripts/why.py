#!/usr/bin/env python3
"""Why is a file left out? Compiles the files that the build compiles (pom.xml excludes) plus the
named ones and prints the named files' errors: the missing classes in them are the left-out files
that hold them back."""
import os, re, subprocess, sys, tempfile
os.chdir(os.path.join(os.path.dirname(__file__), ".."))
excl = set(re.findall(r"<exclude>(.*?)</exclude>", open("pom.xml").read()))
files = []
for root in ("src/main/java", "stubs"):
    for d, _, ns in os.walk(root):
        for n in ns:
            if n.endswith(".java"):
                p = os.path.join(d, n)
                if os.path.relpath(p, root) not in excl or p in sys.argv[1:]:
                    files.append(p)
files += [os.path.join(d, n) for d, _, ns in os.walk("target/generated-sources/r") for n in ns if n.endswith(".java")]
cp = "target/android-patch:" + open("target/cp.txt").read().strip() + ":target/aar-classes"
with tempfile.TemporaryDirectory() as tmp:
    open(f"{tmp}/f", "w").write("\n".join(files))
    r = subprocess.run(["javac", "-proc:none", "-nowarn", "-encoding", "UTF-8", "-Xmaxerrs", "100000",
                        "-XDshould-stop.ifError=FLOW", "-J-Xmx2g", "-cp", cp, "-d", f"{tmp}/o", f"@{tmp}/f"],
                       capture_output=True, text=True)
show = False
for line in r.stderr.splitlines():
    if re.match(r"^\S+\.java:\d+: (error|warning)", line):
        show = any(line.startswith(a) for a in sys.argv[1:])
    if show:
        print(line)
