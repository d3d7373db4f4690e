#!/usr/bin/env bash
# Unpacks the aar dependencies that Maven copied to target/aars: their classes go to target/classes,
# since Maven puts no aar on the classpath. Then Debian's aapt builds R.java (for the app and for
# every aar's package) and the resource package that Robolectric loads, from src/main/res, each
# aar's res and src/main/assets.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aars-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aars-unpacked" "$target/generated-sources/r" "$target/classes"
resources=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aars-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        resources+=(-S "$dir/res")
    fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -s -d :)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" -A src/main/assets \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
