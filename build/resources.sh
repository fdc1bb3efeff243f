#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aars, puts their classes into target/classes,
# and builds the R classes and the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
A=target/aars
for a in $A/*.aar; do d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; done
mkdir -p target/robolectric target/classes target/generated-sources/r target/test-classes/com/android/tools
for j in $A/*/classes.jar; do unzip -qo "$j" -d target/classes -x "META-INF/*" 2>/dev/null || true; done
# Kotlin finds a library's top-level functions (such as Koin's androidContext) through its module file
for j in $A/*/classes.jar; do unzip -qo "$j" 'META-INF/*.kotlin_module' -d target/classes 2>/dev/null || true; done
S=""; P=""
for d in $A/*/; do
  [ -d "$d/res" ] || continue
  # aapt (v1) reads neither <id name=".."/> nor android:lStar, which newer libraries use
  grep -rl '<id name=' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
  grep -rl 'lStar' "$d/res" | xargs -r sed -i -E '/<attr name="android:lStar"\s*\/>/d; s/ android:lStar="[^"]*"//g'
  # nor <macro> (material), nor a format given again to an android attribute (constraintlayout)
  grep -rl '<attr format="[^"]*" name="android:' "$d/res" | xargs -r sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
  python3 build/macros.py "$d/res"
  # nor ids used before they are made, nor Android 12+ resources that its framework lacks
  grep -rl '"@id/' "$d/res" --include=*.xml --exclude-dir='values*' | xargs -r sed -i 's#"@id/#"@+id/#g'
  rm -rf "$d"/res/*-v3[1-9]*
  grep -rl '<dimen name="[^"]*">[0-9.]*%</dimen>' "$d/res" | xargs -r sed -i -E 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
# the R packages that the code imports: one set of ids under each name
P="$P:com.tvp.vodtv.mobile:app.player.ui:com.app.player:app.ui.res:player.core:com.ixdador.ui:lib.engage.sdk"
# The resource package is Robolectric's alone: its manifest is the app's with SoLoader switched off,
# as the JVM has no native library folder for it
sed 's#</application>#  <meta-data android:name="com.facebook.soloader.enabled" android:value="false"/>\n  </application>#' \
  src/main/AndroidManifest.xml > target/robolectric/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M target/robolectric/AndroidManifest.xml \
  -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" \
  -F target/resources.ap_
# androidx.core reads a colour state list's android:lStar, dropped above, where its own lStar stands
grep -rl 'int ColorStateListItem_lStar = ' target/generated-sources/r | xargs -r sed -i -E \
  's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/target/resources.ap_" \
  "$PWD/target/robolectric/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
