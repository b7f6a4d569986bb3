#!/usr/bin/env bash
# Run by Maven: unpacks the AARs, mends what aapt v1 refuses in their res, writes R and the resource package.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/r $t/ids/values
res=() packages=()
for aar in $t/dependency/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*'; done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec perl -pi -e \
      's/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res+=(-S "$d/res")
  fi
  packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
{
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res $t/dependency/*/res | sort -u | sed -E 's|@\+id/(.*)|<item type="id" name="\1"/>|'
  echo '</resources>'
} > $t/ids/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S $t/ids \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.ap_ -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=smsgateway.sms8.io
EOF
