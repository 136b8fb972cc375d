#!/usr/bin/env bash
# Makes R (for the app's package, app, app.ui.common and every AAR's package) and the resource apk
# that Robolectric loads, with Debian's aapt against Debian's framework-res.apk.
set -euo pipefail
app=$1 aars=$2 framework=$3 out=$4
res=(-S "$app/src/main/res")
packages=app:app.ui.common
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="$packages:$pkg"
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M "$app/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
    -J "$out/generated-sources/r" -F "$out/app.ap_"
