# Makes R for the app and each library, the resources APK, and Robolectric's test_config.properties.
set -e
src=$(cd ../src/main && pwd); res=; pkgs=
for d in ../libs/target/aar/*/; do
  [ -d $d/res ] || continue
  res="$res -S $d/res"; pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
mkdir -p target/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M $src/AndroidManifest.xml -S $src/res $res -A $src/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -J target/r -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=io.weldelin.fornews\n' \
  $src/AndroidManifest.xml $PWD/target/resources.ap_ > target/test-classes/com/android/tools/test_config.properties
