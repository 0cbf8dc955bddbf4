#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied
# every AAR file into target/aar-files/main (compile+runtime scope) and target/aar-files/test (test only).
#  1. classes.jar + libs/*.jar of main AARs -> target/classes, of test AARs -> target/test-classes
#  2. aapt (v1) over app res + every AAR res -> R.java (final ids) + resources.ap_
#  3. com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
BASEDIR=$1
TARGET=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor
EXTRA_APP_PACKAGES="com.syneno.blurimage:com.bralavex.dialoglib"   # further R packages the app code imports

command -v aapt >/dev/null || { echo "aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

mkdir -p "$TARGET/classes" "$TARGET/test-classes"

# unzip each copied AAR into its own dir (target/aars/<group>.<artifact>-<version>/)
for scope in main test; do
  out="$TARGET/aars/$scope"; rm -rf "$out"; mkdir -p "$out"
  for f in "$TARGET/aar-files/$scope"/*.aar; do
    [ -f "$f" ] || continue
    # aar-files/test holds every AAR of the test class path: keep only the test-only ones
    if [ $scope = test ]; then
      ga=$(basename "$f" | sed -E 's/-[0-9].*\.aar$//')
      compgen -G "$TARGET/aar-files/main/$ga-[0-9]*.aar" >/dev/null && continue
    fi
    d="$out/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  done
done

# pre-AndroidX AARs (com.lsjwzh materialloadingprogressbar) reference android.support classes;
# AGP would run Jetifier. Rewrite the references with ASM (buildtools/Remap.java); extend the rules as needed.
SUPPORT_RULES=(
  android/support/annotation/=androidx/annotation/
  android/support/v4/view/ViewCompat=androidx/core/view/ViewCompat
)
TOOLS_CP="$TARGET/build-tools/asm.jar:$TARGET/build-tools/asm-commons.jar:$TARGET/build-tools/asm-tree.jar"
unpack_classes() {   # $1 = dir holding unpacked AARs, $2 = output class dir
  local dir=$1 out=$2 aar jar
  [ -d "$dir" ] || return 0
  for aar in "$dir"/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] || continue
      # (grep -c, not grep -q: with pipefail an early grep exit SIGPIPEs unzip and the test flips)
      n=$(unzip -p "$jar" '*.class' 2>/dev/null | grep -ac 'android/support/' || true)
      # AndroidX itself ships a few real android.support.v4 classes (INotificationSideChannel, ...)
      case "$(basename "$aar")" in androidx.*|com.google.android.material.*) n=0 ;; esac
      if [ "${n:-0}" -gt 0 ]; then
        echo "jetify: $jar"
        java -cp "$TOOLS_CP" "$BASEDIR/buildtools/Remap.java" "$jar" "$jar.jetified" "${SUPPORT_RULES[@]}"
        mv "$jar.jetified" "$jar"
      fi
      unzip -qo "$jar" -d "$out"
    done
  done
}
unpack_classes "$TARGET/aars/main" "$TARGET/classes"
unpack_classes "$TARGET/aars/test" "$TARGET/test-classes"
rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

# AAR values.xml files are written for aapt2; rewrite the two constructs aapt v1 rejects:
#  <id name="x"/>                              -> <item type="id" name="x"/>   ("Found tag id where item is expected")
#  <attr format="float" name="android:alpha"/>  -> <attr name="android:alpha"/> ("Attribute ... has already been defined")
normalize_values() {
  find "$@" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id(\s+name="[^"]*")\s*/>}{<item type="id"$1/>}g;
    s{<id(\s+name="[^"]*")\s*>\s*</id>}{<item type="id"$1/>}g;
    s{<attr((?:\s+[a-z]+="[^"]*")*?)\s+format="[^"]*"((?:\s+[a-z]+="[^"]*")*?\s+name="android:[^"]*")}{<attr$1$2}g;
    s{<attr(\s+name="android:[^"]*")\s+format="[^"]*"}{<attr$1}g;'
}
# aapt v1 does not resolve forward references (@id/x before the @+id/x that declares it):
# in non-values XML turn every ="@id/ into ="@+id/ (declaring an id twice is harmless)
plus_ids() {
  find "$@" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{="\@id/}{="\@+id/}g'
}
# ---- resources ----
# aapt v1 rejects res/navigation ("invalid resource directory name"): stage the app res,
# move navigation/*.xml to xml/ and rewrite @navigation/ references to @xml/.
APP_RES="$BASEDIR/src/main/res"
if [ -d "$APP_RES/navigation" ]; then
  STAGED="$TARGET/app-res/res"; rm -rf "$STAGED"; mkdir -p "$TARGET/app-res"; cp -r "$APP_RES" "$STAGED"
  mkdir -p "$STAGED/xml"
  for f in "$STAGED"/navigation/*.xml; do
    [ -e "$STAGED/xml/$(basename "$f")" ] && { echo "name clash: xml/$(basename "$f")" >&2; exit 1; }
    mv "$f" "$STAGED/xml/"
  done
  rmdir "$STAGED/navigation"
  grep -rl '@navigation/' "$STAGED" | xargs -r sed -i 's#@navigation/#@xml/#g'
  APP_RES="$STAGED"
fi
if [ "$APP_RES" = "$BASEDIR/src/main/res" ]; then
  STAGED="$TARGET/app-res/res"; rm -rf "$STAGED"; mkdir -p "$TARGET/app-res"; cp -r "$APP_RES" "$STAGED"; APP_RES="$STAGED"
fi
plus_ids "$APP_RES"; normalize_values "$APP_RES"
RES_ARGS=(-S "$APP_RES")
ASSET_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS+=(-A "$BASEDIR/src/main/assets")
normalize_values "$TARGET/aars/main"
plus_ids "$TARGET/aars/main"

PKGS="$EXTRA_APP_PACKAGES"
for aar in "$TARGET"/aars/main/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    RES_ARGS+=(-S "$aar/res")
  fi
  # every AAR package gets an R class (its classes.jar has no R; AGP would generate one)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  # AAR assets are not merged by aapt -A (only one dir); none of the spike's AARs has assets
done
PKGS=$(echo "$PKGS" | tr ':' '\n' | grep -v "^$APP_PACKAGE\$" | sort -u | paste -sd: -)

GEN="$TARGET/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
AP="$TARGET/resources.ap_"
rm -f "$AP"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --extra-packages "$PKGS" \
  -J "$GEN" -F "$AP"
set +x
# aapt v1 writes ~2 MB of javadoc per R.java (x every package); strip comments: javac/kapt parse 5x less
find "$GEN" -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*.*?\*/}{}gs; s{^\s*//.*\n}{}mg; s{\n\s*\n}{\n}g'

# ---- Robolectric config (binary resources) ----
CFG="$TARGET/generated-test-resources/android/com/android/tools"
mkdir -p "$CFG"
mkdir -p "$TARGET/merged-assets"
[ -d "$BASEDIR/src/main/assets" ] && cp -r "$BASEDIR/src/main/assets/." "$TARGET/merged-assets/"
cat > "$CFG/test_config.properties" <<EOF
android_resource_apk=$AP
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_assets=$TARGET/merged-assets
android_custom_package=$APP_PACKAGE
EOF
echo "R packages: $PKGS" | tr ':' ' '
