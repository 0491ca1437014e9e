#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied (their classes.jar onto the class path), runs
# Debian's aapt over the app's and the AARs' resources to make R and target/aapt/resources.ap_, and
# writes the test_config.properties through which Robolectric finds the manifest, resources and assets.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/aapt $t/generated-sources/aapt
res=(-S src/main/res)
packages=()
for aar in $t/aars/main/*.aar $t/aars/test/*.aar; do
	name=$(basename "$aar" .aar)
	classes=$t/classes
	case "$aar" in
		*/test/*) [ -e "$t/aars/main/$name.aar" ] && continue; classes=$t/test-classes ;;
	esac
	dir=$t/aar/$name
	rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $classes
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/aapt \
	-F $t/aapt/resources.ap_ ${extra:+--extra-packages "$extra"}
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/aapt/resources.ap_
android_custom_package=br.com.brirerix.c4m.android.nfcprovisioning
PROPS
