#!/usr/bin/env bash
# Android steps that Maven has no plugin for here: unpack the AARs that copy-dependencies put in
# target/aar, make R (com.android.store, com.rendara and each AAR's package) and the resource
# package with Debian's aapt, the AIDL Java with Debian's aidl, and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/generated-sources/aidl" \
    "$T/generated-test-resources/com/android/tools" "$T/aar-x"

res_args=()
packages=com.rendara
for aar in "$T"/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt 1 refuses <id name="x"/> in values files
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + 2>/dev/null || true
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' >/dev/null 2>&1
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$pkg"
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$packages" -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

aidl --lang=java -I src/main/aidl -o "$T/generated-sources/aidl" $(find src/main/aidl -name '*.aidl')

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.android.store
EOF

# The stand-in server's data: stubs/server/data, and the example APKs built from apks.txt
rm -rf "$T/server-data" && cp -r stubs/server/data "$T/server-data" && mkdir -p "$T/server-data/apk" "$T/apk-src"
grep -v '^#' stubs/server/apks.txt | while read -r name pkg code; do
    mkdir -p "$T/apk-src/$name"
    cat > "$T/apk-src/$name/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg" android:versionCode="$code" android:versionName="$code">
    <application android:hasCode="false" android:label="$name">
        <activity android:name=".Main"><intent-filter>
            <action android:name="android.intent.action.MAIN" />
            <category android:name="android.intent.category.LAUNCHER" />
        </intent-filter></activity>
    </application>
</manifest>
XML
    aapt package -f -M "$T/apk-src/$name/AndroidManifest.xml" -I "$FRAMEWORK" -F "$T/server-data/apk/$name.apk"
done
