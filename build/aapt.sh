#!/usr/bin/env bash
# Makes R with Debian's aapt from the app's and the aars' resources, and Robolectric's config
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; mkdir -p $t/classes $t/gen $t/test-classes/com/android/tools
res=(); pkgs=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "../../../$aar")
    [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "../../$d/classes.jar")
    if [ -d "$d/res" ]; then
        # aapt 10 reads ids in values only as items
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/sactin.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/sactin.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > $t/test-classes/com/android/tools/test_config.properties
