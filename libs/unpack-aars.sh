#!/usr/bin/env bash
# Unzips each AAR that copy-dependencies put in target/aars into target/aar/<name>/ (its res and
# manifest, for aapt) and its classes (classes.jar and libs/*.jar) into target/classes.
set -euo pipefail
target=$1
mkdir -p "$target/classes"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes" -x "META-INF/*"; fi
    done
done
