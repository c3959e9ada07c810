#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, rewrites their
# resources for Debian's aapt, and builds R and target/resources.ap_ for the app and Robolectric.
set -euo pipefail
FRAMEWORK_RES="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
T="$BASE/target"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar" "$T/generated-sources/r"

unpack() { # scope dir, classes dir
  local scope="$1" classes="$2"
  for aar in "$T"/aars/"$scope"/*/*.aar; do
    [ -e "$aar" ] || continue
    local name; name="$(basename "$aar" .aar)"
    local out="$T/aar/$scope/$name"
    if [ ! -f "$out/.done" ]; then
      rm -rf "$out"; mkdir -p "$out"
      unzip -q -o "$aar" -d "$out"
      local skip=(-x 'META-INF/MANIFEST.MF')
      [ "$scope" = test ] && skip+=('META-INF/*.kotlin_module')
      # the classes also go to aar-classes (aar-test-classes): Kotlin reads them there, since it
      # loses nested classes that sit in its own output directory
      for d in "$classes" "$T/aar-$(basename "$classes")"; do
        [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$d" "${skip[@]}" >/dev/null || true
        for j in "$out"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$d" "${skip[@]}" >/dev/null || true; done
      done
      if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        # aapt2-era resources that the old aapt refuses: three rewrites
        find "$out/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
          -e 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' \
          -e 's#<id name="([^"]*)"></id>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
        find "$out/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
      fi
      touch "$out/.done"
    fi
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

ARGS=(-S "$BASE/src/main/res")
PKGS=()
for out in "$T"/aar/main/*; do
  [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] || continue
  ARGS+=(-S "$out/res")
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
# R classes that the code names for libraries whose resources are stood in by the app's own
PKGS+=(com.lihang com.umeng)
EXTRA="$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)"
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  "${ARGS[@]}" "${ASSETS[@]}" -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.ixtanex.kangarooread
PROPS
