#!/bin/bash
# Unzips the AARs' classes into target/classes and builds R.java and the resource package with aapt.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r
S=(); P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  out=$T/classes; case $a in */androidx.test*) out=$T/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && P+=("$p")
done
P+=(com.ralreno.onbusiness cn.zeffectn.view.recordbutton cn.hzw.doodle); extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralreno.oncon
P
