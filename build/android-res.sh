#!/usr/bin/env bash
# Android resource step for a plain Maven build (no Android SDK, no Gradle).
#
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#  2. puts their classes (classes.jar + non-empty libs/*.jar) on the class path by
#     extracting them into target/classes (main AARs) or target/test-classes (test-only AARs)
#  3. runs aapt (Debian package `aapt`) over the app res + every AAR res, linking against
#     the framework resources given as $FRAMEWORK_RES, and writes
#       - R.java for the app package, every --extra-packages package and every library
#         package that has a non-empty R.txt (library classes read their own R at run time)
#       - target/resources.ap_  (binary resources for Robolectric)
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
#
# Arguments (all required, passed by exec-maven-plugin):
#   $1 basedir  $2 build dir  $3 framework res (apk/jar with resources.arsc)
#   $4 app package  $5 extra R packages, colon separated (may be empty)
#   $6 library-res fix-ups: "none" or "aapt2compat" (rewrite aapt2-only syntax for aapt 1)
#   $7 R-only package prefixes, colon separated (may be empty): AARs whose manifest package starts
#      with one of them get an R class but their res/ is NOT given to aapt. For the old support
#      library (android.support.*) next to AndroidX: same resource names, which aapt 1 would
#      reject as duplicate attrs; their R classes are then generated from AndroidX's resources.
set -euo pipefail

BASEDIR=$1 BUILD=$2 FRAMEWORK_RES=$3 APP_PKG=$4 EXTRA_PKGS=${5:-} FIXUPS=${6:-none} RONLY=${7:-}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
UNPACK=$BUILD/aar-unpacked
GEN=$BUILD/generated-sources/aapt
CLASSES=$BUILD/classes
TEST_CLASSES=$BUILD/test-classes
APK=$BUILD/resources.ap_

command -v aapt >/dev/null || { echo "android-res.sh: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: framework resources not found: $FRAMEWORK_RES" >&2; exit 1; }

unz() { # unz ZIP DIR
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi
}

t0=$(date +%s%N)
rm -rf "$UNPACK" "$GEN" "$APK"
mkdir -p "$UNPACK/main" "$UNPACK/test" "$GEN" "$CLASSES" "$TEST_CLASSES/com/android/tools"

res_args=()
pkgs=()
[ -n "$EXTRA_PKGS" ] && IFS=: read -r -a pkgs <<< "$EXTRA_PKGS"

shopt -s nullglob
for aar in "$BUILD"/aar/main/*.aar; do
  n=$(basename "$aar" .aar); d=$UNPACK/main/$n
  unz "$aar" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -s "$j" ] && unz "$j" "$CLASSES"      # javac rejects an empty jar, skip those
  done
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  [ -s "$d/R.txt" ] && [ -n "$p" ] && pkgs+=("$p")     # library classes read their own R at run time
  ronly=no
  for pre in ${RONLY//:/ }; do case "$p" in "$pre"*) ronly=yes;; esac; done
  if [ $ronly = no ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
for aar in "$BUILD"/aar/test/*.aar; do
  n=$(basename "$aar" .aar)
  [ -f "$BUILD/aar/main/$n.aar" ] && continue    # already on the main class path
  d=$UNPACK/test/$n
  unz "$aar" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -s "$j" ] && unz "$j" "$TEST_CLASSES"; done
done
rm -f "$CLASSES/META-INF/MANIFEST.MF" "$TEST_CLASSES/META-INF/MANIFEST.MF"
t1=$(date +%s%N)

if [ "$FIXUPS" = aapt2compat ]; then
  # AARs built by AGP 7+ use aapt2-only syntax that aapt 1 rejects:
  #   <id name="x"/>            -> <item type="id" name="x"/>
  #   <macro name="m">v</macro> -> removed, every @macro/m replaced by v
  #   an attr listed twice in one <declare-styleable> -> second one dropped
  #   <attr format=".." name="android:x"/> in a styleable -> format dropped ("already defined")
  #   <dimen name="x">30%</dimen> -> <item type="dimen" format="fraction"> ("Fraction types not allowed")
  #   @id/x in library layouts  -> @+id/x (aapt 2 accepts forward references)
  perl -e '
    use strict; my %m; my @files = @ARGV;
    for my $f (@files) { next unless $f =~ m{/values[^/]*/[^/]+\.xml$}; local $/; open my $h, "<", $f or die; my $t = <$h>;
      while ($t =~ m{<macro name="([^"]+)">([^<]*)</macro>}g) { $m{$1} = $2 } }
    for my $f (@files) { local $/; open my $h, "<", $f or die; my $t = <$h>; close $h; my $o = $t;
      $t =~ s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      $t =~ s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
      $t =~ s{\@macro/(\w+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge;
      $t =~ s{(<declare-styleable\b.*?</declare-styleable>)}{ my $s = $1; my %seen;
              $s =~ s{(\s*<attr name="([^"]+)"\s*/>)}{ $seen{$2}++ ? "" : $1 }ge; $s }gse;
      $t =~ s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;   # android: attrs cannot be re-typed
      $t =~ s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
      $t =~ s{<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
      $t =~ s{"\@id/}{"\@+id/}g if $f =~ m{/layout[^/]*/};
      if ($t ne $o) { open my $w, ">", $f or die; print $w $t; close $w } }
  ' $(find "$UNPACK/main" -path '*/res/*' -name '*.xml')
fi

# a package whose R.java is written by hand in the sources keeps that one
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v "^$APP_PKG\$" | sort -u |
  while read -r p; do [ -f "$BASEDIR/src/main/java/${p//.//}/R.java" ] || echo "$p"; done | paste -sd: -)
assets=()
[ -d "$APP_ASSETS" ] && assets=(-A "$APP_ASSETS")
# -S order matters: the first directory wins, library res come after the app res as overlays.
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$APP_RES" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$APK"
t2=$(date +%s%N)

cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
echo "android-res.sh: $(ls "$BUILD"/aar/main/*.aar | wc -l) AARs unpacked in $(( (t1-t0)/1000000 )) ms," \
     "aapt in $(( (t2-t1)/1000000 )) ms, $(find "$GEN" -name R.java | wc -l) R classes"
