#!/bin/bash
# Links the app's resources with those of its AARs, as the Android build would, with Debian's aapt:
# unpacks each AAR that Maven copied to target/aar (its classes into target/classes), writes
# target/resources.apk, compiles project.R and each library's R, and points Robolectric at the apk.
set -e
cd target
rm -rf lib gen && mkdir -p lib gen classes/com/android/tools
res=() pkgs=()
for aar in aar/*.aar; do
  d=lib/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    # What this aapt rejects: <id> tags, android: attributes given a format again, forward @id/
    sed -i 's/<id name=/<item type="id" name=/; s/<attr format="[a-z]*" name="android:/<attr name="android:/g' "$d"/res/values/*.xml
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.apk \
  --custom-package project --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d classes $(find gen -name R.java)
echo "android_resource_apk=$PWD/resources.apk" > classes/com/android/tools/test_config.properties
