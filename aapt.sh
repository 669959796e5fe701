#!/usr/bin/env bash
# Android resources for the Maven build (run by exec-maven-plugin): each AAR that Maven copied to
# target/aar gives its classes.jar to target/classes and its res/ as an overlay; aapt2 links them with
# the app's res/ and assets/ into target/resources.ap_ (read by Robolectric) and the R classes.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aapt
rm -rf "$out" && mkdir -p "$out" target/classes target/generated-sources/r
overlays=() packages=()
for aar in target/aar/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qqo "$dir/classes.jar" -d target/classes
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
        overlays+=(-R "$dir/res.zip")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt2 compile --dir src/main/res -o "$out/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    -A src/main/assets "${overlays[@]}" -R "$out/app.zip" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" --java target/generated-sources/r -o target/resources.ap_
