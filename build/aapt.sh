#!/usr/bin/env bash
# Links the app's resources with those of the unpacked Android libraries (target/aars) using
# Debian's aapt: writes R for the app and for each library that reads one, puts the libraries'
# classes on the class path (target/classes) and tells Robolectric where the compiled resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res); pkgs=()
for a in $t/aars/*.aar; do
  name=$(basename "$a" .aar); d=$t/aars/$name
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    # aapt 1 reads ids only in the <item type="id"> form.
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
  fi
  if [ "$name" = monitor ]; then unzip -qo "$d/classes.jar" -d $t/test-classes; continue; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$p" in androidx.recyclerview|androidx.cardview|"") ;; *) pkgs+=("$p") ;; esac
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.teltezo.treadmilltrails
P
