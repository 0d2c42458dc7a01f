#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt: unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class path and generates R for the app and each library package.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ] || ! command -v unzip >/dev/null; then
    if [ "$(id -u)" = 0 ]; then
        apt-get install -y -qq aapt android-framework-res unzip >/dev/null \
            || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null; }
    else
        echo "Run: sudo apt-get install aapt android-framework-res unzip" >&2
        exit 1
    fi
fi

T=target
rm -rf "$T/aar/unpacked" "$T/aar/test-classes" "$T/generated-sources/r"
mkdir -p "$T/aar/unpacked" "$T/aar/test-classes" "$T/classes" "$T/generated-sources/r"

res_args=()
packages=()
for aar in "$T"/aar/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        find "$dir/res" -name 'values*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# AARs only in the test set (androidx.test) go to a folder surefire adds to the class path.
for aar in "$T"/aar/all/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] && continue
    dir="$T/aar/unpacked/test-$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/aar/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_"
