#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the aar libraries, puts their classes on the
# class path, runs aapt over the app's and the libraries' resources to make R and resources.ap_,
# and writes the resource settings Robolectric reads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
gen="$t/generated-sources/aapt"
rm -rf "$t/aar-x" "$gen"
mkdir -p "$t/aar-x" "$gen" "$t/classes" "$t/test-classes"
framework=/usr/share/android-framework-res/framework-res.apk

# Unpack one aar: its classes go to $2, its res is made readable for Debian's older aapt.
unpack() {
  local aar=$1 dest=$2 name d
  name=$(basename "$aar" .aar)
  d="$t/aar-x/$name"
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then (cd "$dest" && unzip -qo "$d/classes.jar" && rm -rf META-INF); fi
  if [ -d "$d/res/values" ]; then
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g'
  fi
}

res_args=()
packages=()
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  unpack "$aar" "$t/classes"
  d="$t/aar-x/$(basename "$aar" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  case "$pkg" in
    ""|androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate) ;;  # R.java kept in src/main/java
    *) packages+=("$pkg") ;;
  esac
done
for aar in "$t"/test-aar/*.aar; do
  [ -e "$aar" ] || continue
  unpack "$aar" "$t/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -A "$root/src/main/assets" "${res_args[@]}" \
  -I "$framework" -J "$gen" ${extra:+--extra-packages "$extra"} -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.yc.wanjia
PROPS
