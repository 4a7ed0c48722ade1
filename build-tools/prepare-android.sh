#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AARs that Maven copied on the
# class path, and runs aapt over our resources and theirs to make R.java and the resource APK that
# Robolectric reads. Usage: prepare-android.sh BASEDIR BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
base=$1 out=$2 framework=$3
aars=$out/aar-files unpacked=$out/aar-unpacked
mkdir -p "$out/classes" "$out/test-classes" "$unpacked" "$out/generated-sources/r"

extract_classes() { # aar-dir dest
  local jar
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$2"
  done
}

stamp=$out/aar-unpacked/.done
if [ ! -f "$stamp" ] || [ "$base/pom.xml" -nt "$stamp" ] || [ "$0" -nt "$stamp" ]; then
  rm -rf "$unpacked" && mkdir -p "$unpacked"
  for aar in "$aars"/main/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$unpacked/$name"
    extract_classes "$unpacked/$name" "$out/classes"
  done
  for aar in "$aars"/test/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$aars/main/$name.aar" ] && continue
    mkdir -p "$unpacked/test/$name"
    unzip -qo "$aar" -d "$unpacked/test/$name"
    extract_classes "$unpacked/test/$name" "$out/test-classes"
  done
  # aapt v1 does not take three aapt2-only forms found in AAR resources
  for res in "$unpacked"/*/res; do
    [ -d "$res" ] || continue
    find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g' {} +
    find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  done
  rm -f "$out"/classes/META-INF/*.SF "$out"/classes/META-INF/*.RSA "$out"/classes/META-INF/*.DSA \
    "$out"/test-classes/META-INF/*.SF "$out"/test-classes/META-INF/*.RSA "$out"/test-classes/META-INF/*.DSA
  touch "$stamp"
fi

args=() packages=()
for dir in "$unpacked"/*/; do
  name=$(basename "$dir")
  [ "$name" = test ] && continue
  has_res=no
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); has_res=yes; fi
  if [ $has_res = yes ] || [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$pkg" = androidx.cardview ] && continue  # src/main/java/androidx/cardview/R.java is given
    packages+=("$pkg")
  fi
done
packages+=(com.eldedex.commonlibrary)
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" -I "$framework" \
  -J "$out/generated-sources/r" --custom-package au.com.weltetro.android \
  --extra-packages "$extra" -F "$out/resources.ap_"
