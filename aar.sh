#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1/aar, puts their classes into $1/classes, and runs
# Debian's aapt over the app's resources and theirs: R for the app and for each AAR's package,
# and $1/resources.ap_ for Robolectric. The androidx AARs' resources repeat the support
# library's under new packages and clash with them: their R classes come from --extra-packages.
set -euo pipefail
target=$1
cd "$target"
mkdir -p classes generated-sources/r aar-x
resdirs=()
packages=()
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    case "$name" in
        androidx.*) ;;
        *) [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resdirs+=(-S "$dir/res") ;;
    esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J generated-sources/r \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${resdirs[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
