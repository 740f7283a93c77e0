#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs, makes R with Debian's aapt, builds the engine
# stand-in's JNI library and writes Robolectric's resource config. Argument: the build directory.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
mkdir -p "$out/classes" "$out/aar" "$out/generated-sources/r" "$out/native" "$out/test-classes/com/android/tools"

# AARs: classes onto the class path, res/ to aapt, package names for R.
packages="com.garbelix.sdk:com.garbelix.sdk.misc:com.garbelix.operations.sdk:com.syvitia.crm"
resargs=()
for aar in "$out"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$out/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
    # Its service registrations (logback's SLF4J provider) go along, as an APK keeps them.
    [ -f "$dir/classes.jar" ] && { unzip -qqo "$dir/classes.jar" 'META-INF/services/*' -d "$out/classes" 2>/dev/null || true; }
    # Debian's aapt rejects <id name="x"/> in values files.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resargs+=(-S "$dir/res")
done

mkdir -p "$out/assets"
cp -r "$base/src/main/assets/." "$out/assets/" 2>/dev/null || true
aapt package -f -m --auto-add-overlay --non-constant-id \
  --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" \
  -A "$out/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/app.ap_"

# The native engine's stand-in.
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O1 -Wl,-z,nodelete -I"$jh/include" -I"$jh/include/linux" \
  "$base/stubs/native/engine.c" -o "$out/native/libcolengine.so"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_merged_assets=$out/assets
android_custom_package=com.syvitia.android.clashoflords2_pt
PROPS
