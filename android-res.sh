#!/usr/bin/env bash
# Links all resources with Debian's aapt2.
set -euo pipefail
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/aarx $t/reszip $t/r $t/classes $t/test-classes/com/android/tools
extra=() libs=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aarx/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir" -x 'res/*-v3[1-9]*'
    [ -f "$dir/res/values/values.xml" ] &&
      sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' "$dir/res/values/values.xml"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes -x 'META-INF/MANIFEST.MF'
    done
  fi
  extra+=(--extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -d "$dir/res" ] || continue
  [ -f $t/reszip/$name.zip ] || aapt2 compile --dir "$dir/res" -o $t/reszip/$name.zip
  libs+=($t/reszip/$name.zip)
done
rm -f $t/app-res.zip
aapt2 compile --dir src/main/res -o $t/app-res.zip
awk '/class [a-z]+ \{/ { type = $5 }
     /static int/ { name = $4; if (type == "style") gsub(/_/, ".", name); sub(/;/, "", $6)
                    print "cz.sellefen.workerapp:" type "/" name " = " $6 }' \
  src/main/java/cz/sellefen/workerapp/R.java > $t/stable-ids.txt
aapt2 link -o $t/app.ap_ -I $fw --manifest src/main/AndroidManifest.xml --stable-ids $t/stable-ids.txt \
  --java $t/r "${extra[@]}" "${libs[@]}" --auto-add-overlay -R $t/app-res.zip
find $t/r -name R.java ! -path '*/cz/sellefen/workerapp/R.java' > $t/r-sources.txt
javac -nowarn -d $t/classes @$t/r-sources.txt
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $t/test-classes/com/android/tools/test_config.properties
