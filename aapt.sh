#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes; the tests' AARs,
# from target/test-aar, into target/test-classes), makes R (target/r) and the resources (target/app.ap_)
# with Debian's aapt, and tells Robolectric where they are.
set -e
cd target
mkdir -p classes r test-classes/com/android/tools
unpack() { # aar, classes folder
  rm -rf "${1%.aar}" && mkdir "${1%.aar}" && (cd "${1%.aar}" && jar xf "../${1#*/}")
  (cd "$2" && jar xf "../${1%.aar}/classes.jar")
}
res=() pkgs=()
for a in aar/*.aar; do
  unpack "$a" classes
  d=${a%.aar}
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  [ -s "$d/R.txt" ] && [ "$p" != androidx.cardview ] && pkgs+=("$p")
done
for a in test-aar/*.aar; do unpack "$a" test-classes; done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F app.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/app.ap_
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_merged_assets=$PWD/../src/main/assets
android_custom_package=com.talvobex.coalminesurveillance
END
