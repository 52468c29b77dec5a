#!/usr/bin/env bash
# Writes the dependency class path to target/cp.txt for scripts/check.sh and sync_excludes.py.
cd "$(dirname "$0")/.." && mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
