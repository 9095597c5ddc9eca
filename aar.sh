#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AARs that copy-dependencies put in target/aar
# (classes into target/classes) and target/aar-test (classes into target/test-classes), then runs
# aapt over the app's and the libraries' resources: R for every package, and target/resources.ap_.
set -e
cd "$(dirname "$0")"
rm -rf target/aar-unpacked
mkdir -p target/classes target/test-classes target/generated-sources/r
res=()
pkgs=com.google.android.gms
unpack() {
    local d="target/aar-unpacked/$(basename "$1" .aar)"
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    [ "$2" = target/classes ] || return 0
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
}
for aar in target/aar/*.aar; do unpack "$aar" target/classes; done
for aar in target/aar-test/*.aar; do [ -f "$aar" ] && unpack "$aar" target/test-classes; done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
