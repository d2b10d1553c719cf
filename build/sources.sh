#!/usr/bin/env bash
# Lays out the main sources that enter the build: src/main/java less the first-commit files still
# listed in build/out-of-build.txt, plus the stand-ins in stubs/java, into target/src-main.
set -euo pipefail
BASEDIR=$1 BUILD=$2
OUT=$BUILD/src-main
rm -rf "$OUT" && mkdir -p "$OUT"
cp -r "$BASEDIR/src/main/java/." "$OUT/"
[ -d "$BASEDIR/stubs/java" ] && cp -r "$BASEDIR/stubs/java/." "$OUT/"
grep -v '^\s*\(#\|$\)' "$BASEDIR/build/out-of-build.txt" | sed 's|^src/main/java/||' | (cd "$OUT" && xargs -r rm -f --)
echo "sources.sh: $(find "$OUT" -name '*.java' | wc -l) Java and $(find "$OUT" -name '*.kt' | wc -l) Kotlin files in the build"
