#!/bin/bash
# Run by Maven (generate-sources): unpacks the AAR dependencies listed in target/aars.txt
# (their classes into target/classes, their res/ as aapt overlays), makes R for the app and
# for each library whose code reads its own R with Debian's aapt, and writes Robolectric's
# test_config.properties.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/aapt $T/test-classes/com/android/tools
RES=()
PKGS=()
for aar in $(tr ':' '\n' < $T/aars.txt | grep '\.aar$'); do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
    done
    # aapt v1 rejects a format on android: attributes inside declare-styleable
    if [ -d "$d/res" ]; then
      find "$d/res" -name 'values*.xml' -exec sed -i -E 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g; s/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' {} +
    fi
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -aq "${pkg//.//}/R\\$"; then
    PKGS+=("$pkg")
  fi
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
if ! OUT=$(aapt package -f -m --auto-add-overlay --non-constant-id --no-crunch \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK -S src/main/res "${RES[@]}" -A src/main/assets \
    -J $T/generated-sources/aapt --extra-packages "$EXTRA" -F $T/resources.ap_ 2>&1); then
  echo "$OUT" >&2
  exit 1
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.velvedex.android.timeapplock
EOF
