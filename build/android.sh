#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin would: unpacks the AARs, puts their classes on the
# class path (into the classes folder), links the app's and the libraries' resources with aapt into
# the resource apk that Robolectric reads, writes R for the app and each library, and tells
# Robolectric where all of it lies.
# Usage: build/android.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
out=$1
framework=$2
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

res_args=()
packages=()
if [ -d "$top/src/main/res" ]; then res_args+=(-S "$top/src/main/res"); fi
for file in "$out"/aar/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
    done
    if [ -s "$aar/R.txt" ]; then
        if [ -d "$aar/res" ]; then res_args+=(-S "$aar/res"); fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

# Debian's framework-res and aapt are older than some of what the libraries write: the attribute
# android:lStar (API 31) is left out of the copy that aapt links, and the short form <id name="x"/>
# is written as the <item name="x" type="id"/> that aapt reads.
filtered="$out/aar-res-filtered"
rm -rf "$filtered"
args=()
for ((i = 0; i < ${#res_args[@]}; i += 2)); do
    dir=${res_args[i+1]}
    copy="$filtered/$i"
    mkdir -p "$copy"
    cp -r "$dir"/. "$copy"/
    find "$copy" -path '*/values*' -name '*.xml' -exec sed -i \
        -e '/android:lStar/d' -e 's|<id name="\([^"]*\)" */>|<item name="\1" type="id"/>|g' {} +
    args+=(-S "$copy")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" "${args[@]}" \
    -I "$framework" \
    -J "$out/generated-sources/r" \
    -F "$out/pageta-resources.ap_" \
    --extra-packages "$extra"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/pageta-resources.ap_
android_custom_package=ev.mana.pageta.android
PROPS
