#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to TARGET/aar and puts its classes, jetified, into
# TARGET/classes (Maven puts no AAR on a class path). Links src/main/res with the resources of the unpacked AARs, using
# Debian's aapt against Debian's framework-res.apk, into TARGET/resources.ap_ (what Robolectric
# loads), and writes one R table for the app's seven R packages and each AAR's package into
# TARGET/generated-sources/r.
# Usage: link-resources.sh [TARGET]   (the build directory; default target)
set -euo pipefail
cd "$(dirname "$0")/.."
target=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
packages=(com.cynonex.wavesdk com.cynonex.wave com.cynonex.chat.ui com.cynonex.wave.chat com.cynonex.im.sdk com.cynonex.wave.library)
libs=()
mkdir -p "$target/classes"
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  if [ "$file" -nt "$aar" ]; then
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "../$(basename "$file")")
    python3 scripts/jetify.py "$aar/classes.jar"
    # aapt 1 reads an id only in the form <item type="id" .../>, and gives no android: attribute a format
    [ -d "$aar/res" ] && find "$aar/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -e 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' -e '/<attr name="android:lStar"\/>/d' \
      -e 's|<attr format="[^"]*" name="\(android:[^"]*\)"/>|<attr name="\1"/>|g' {} +
    # nor an id that a layout names before it is declared
    [ -d "$aar/res" ] && find "$aar/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
  fi
  # the classes go into TARGET/classes whenever that holds none of this AAR's yet
  stamp=$target/classes/.$(basename "$aar")
  if [ ! "$stamp" -nt "$aar/classes.jar" ]; then
    (cd "$target/classes" && jar xf "$aar/classes.jar") && touch "$stamp"
  fi
  [ -d "$aar/res" ] || continue
  libs+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"
# framework-res.apk (API 29) has no android:lStar: the compat attribute lStar stands for it
find "$gen" -name R.java -exec sed -i \
  's|^\(\s*\)public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9]*\);|&\n\1public static \2int ColorStateListItem_android_lStar = \3;|' {} +
