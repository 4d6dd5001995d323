#!/usr/bin/env bash
# Prepares what the Android Gradle plugin would: takes classes.jar and res/ out of each AAR that
# Maven copied to target/aar, makes R (app and libraries) and the resource APK with Debian's aapt,
# and writes the config through which Robolectric finds the manifest and that APK.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/generated-test-resources/com/android/tools

# 1. AAR classes onto the class path, AAR resources into a build copy.
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  out=$T/aar-res/$name
  [ -f "$out/.done" ] && [ "$out/.done" -nt "$aar" ] && continue
  rm -rf "$out" && mkdir -p "$out"
  unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$out" 2>/dev/null || true
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
  done
  # Debian's aapt knows API 29: drop attributes that later platforms added.
  if [ -d "$out/res" ]; then
    grep -rlE 'android:lStar' "$out/res" | xargs -r sed -i '/android:lStar/d' || true
    python3 build/fixres.py "$out/res"
  fi
  touch "$out/.done"
done

# 2. R and the resource APK.
stamp=$T/resources.ap_
if [ ! -f $stamp ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml $T/aar-res $(ls -d src/main/assets 2>/dev/null) -newer $stamp -print -quit)" ]; then
  args=() pkgs=()
  for d in $T/aar-res/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  [ -d src/main/assets ] && args+=(-A src/main/assets)
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
  # aapt knows no navigation type: the graphs go in as xml, and R.navigation names them.
  rm -rf $T/generated-sources/r/* $T/res-app && cp -r src/main/res $T/res-app
  graphs=$(ls src/main/res/navigation 2>/dev/null | sed 's/\.xml$//')
  if [ -n "$graphs" ]; then
    mkdir -p $T/res-app/xml && mv $T/res-app/navigation/* $T/res-app/xml/ && rmdir $T/res-app/navigation
    grep -rl '@navigation/' $T/res-app | xargs -r sed -i 's#@navigation/#@xml/#g'
  fi
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S $T/res-app "${args[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" -F $stamp
  # The compiled libraries read android:lStar, which was dropped above: it names their own lStar.
  grep -rl '_lStar = ' $T/generated-sources/r | xargs -r sed -i -E 's/^( *)public static final int (\w+)_lStar = ([0-9]+);/&\n\1public static final int \2_android_lStar = \3;/'
  r=$T/generated-sources/r/com/dortedex/bwc/R.java
  if [ -n "$graphs" ]; then
    lines=$(for g in $graphs; do grep -oE "public static final int $g=0x[0-9a-f]+;" $r | head -1; done)
    printf '    public static final class navigation {\n%s\n    }\n}\n' "$(echo "$lines" | sed 's/^/        /')" > $T/nav.txt
    sed -i '$ d' $r && cat $T/nav.txt >> $r
  fi
fi

# 3. Where Robolectric finds the app.
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$stamp
android_custom_package=com.dortedex.bwc
PROPS
