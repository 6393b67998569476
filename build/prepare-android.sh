#!/usr/bin/env bash
# Prepares what Maven can't do for an Android build: unpacks the AARs (resources for aapt, classes for the
# compilers), relocates the Kotlin Android Extensions compiler plugin, copies src/main/java minus
# excluded-sources.txt to target/src-main, and runs Debian's aapt to make the R classes and resources.ap_.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/aar-classes $T/generated-sources/r

# AARs: res and manifest for aapt, classes.jar and libs/*.jar for the class paths.
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    fi
    rm -f "$T/aar-classes/.$n"
  fi
  if [ ! -f "$T/aar-classes/.$n" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d $T/aar-classes 2>/dev/null || true
    done
    touch "$T/aar-classes/.$n"
  fi
done

# The synthetic view accessors' compiler plugin, relocated to the unshaded compiler's packages.
K=$T/tools/kotlin-android-extensions-relocated.jar
if [ ! -f $K ]; then
  echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > $T/tools/jarjar-rules.txt
  java -cp "$(ls $T/tools/*.jar | grep -v relocated | tr '\n' :)" org.pantsbuild.jarjar.Main process \
    $T/tools/jarjar-rules.txt $T/tools/kotlin-android-extensions.jar $K
fi

# The sources that are built: src/main/java less the paths that excluded-sources.txt lists.
rm -rf $T/src-main; cp -r src/main/java $T/src-main
{ grep -v '^\s*\(#\|$\)' excluded-sources.txt || true; } | sed 's#/\*\*$##' | while read -r p; do rm -rf "$T/src-main/$p"; done

# R for the app, the base library's R package and every AAR's package; resources.ap_ for Robolectric.
pkgs=com.project.watermelon.kotlin
res=()
for d in $T/aar/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  # The old support library's resources repeat AndroidX's; its R classes take the same ids from those.
  case "$d" in */com.android.support.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  --extra-packages "$pkgs" -F $T/resources.ap_ "${assets[@]}" -S src/main/res "${res[@]}"
