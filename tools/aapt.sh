#!/usr/bin/env bash
# Unpacks the copied AARs (classes -> target/classes | target/test-classes), runs aapt v1
# (R.java + target/resources.ap_), writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
base=$1 target=$2 pkg=$3 extra=${4:-}
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] ||
  { echo "need Debian packages: apt-get install -y aapt android-framework-res" >&2; exit 1; }
unpack() { # $1 = scope (main|test), $2 = classes dir
  mkdir -p "$2"
  for f in "$target/aar-libs/$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$target/aar/$1/$(basename "$f" .aar)"
    [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$f")
    # aapt v1 lacks AAPT2's <id name="x"/> shorthand and rejects a format on android: attrs
    find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && (cd "$2" && jar xf "$j"); done
    rm -rf "$2/META-INF/MANIFEST.MF"
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"
args=(-S "$base/src/main/res")
for f in "$target"/aar-libs/main/*.aar; do   # only the AARs of this build
  d="$target/aar/main/$(basename "$f" .aar)"
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then   # library code references its own R class
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    extra="${extra:+$extra:}$p"
  fi
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay ${AAPT_FLAGS:-} \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${args[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
tc="$target/test-classes/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$tc")"
printf '%s\n' "android_merged_manifest=$base/src/main/AndroidManifest.xml" \
  "android_resource_apk=$target/resources.ap_" "android_custom_package=$pkg" > "$tc"
