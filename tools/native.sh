#!/usr/bin/env bash
# Builds the C stand-ins in stubs/native (one lib<name>.so per <name>.c) against the JDK's jni.h.
set -euo pipefail
src=$1 out=$2
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for c in "$src"/*.c; do
  [ -e "$c" ] || continue
  so="$out/lib$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] && continue
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" "$c" -o "$so"
done
