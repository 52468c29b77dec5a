#!/usr/bin/env bash
# Compiles every source (src/main/java, stubs, R), excluded or not, into a private folder with
# javac and prints the errors of the named files (or paths under a named folder); with no names,
# prints a count of errors per file into target/check/errors-by-file.txt. Needs one
# `mvn -q generate-sources` (for R and the AAR classes) and `scripts/classpath.sh` first.
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp -d /tmp/check.XXXXXX)
find src/main/java stubs target/generated-sources/r -name '*.java' > $out/files.txt
javac -proc:none -nowarn -encoding UTF-8 -Xmaxerrs 200000 -XDshould-stop.ifError=FLOW -J-Xmx2g \
  -cp "target/android-patch:$(cat target/cp.txt):target/aar-classes" -d $out/classes @$out/files.txt > $out/errors.txt 2>&1
mkdir -p target/check
grep -oE '^[^ :]+\.java:[0-9]+: error' $out/errors.txt | cut -d: -f1 | sort | uniq -c | sort -rn > target/check/errors-by-file.txt
cp $out/errors.txt target/check/errors-last.txt 2>/dev/null
if [ $# -gt 0 ]; then
  for p in "$@"; do
    awk -v p="$p" 'index($0,p)==1{show=1} /^[^ ].*\.java:[0-9]+: (error|warning)/{show=(index($0,p)==1)} show' $out/errors.txt
  done
else
  echo "$(wc -l < target/check/errors-by-file.txt) files with errors; $(grep -c ': error' $out/errors.txt) errors"
fi
rm -rf $out
