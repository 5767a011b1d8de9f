#!/usr/bin/env bash
# Unpacks the support library AARs that the pom copied (their classes into the class path, their
# res for aapt) and runs aapt: the R classes of the app, yo.lib and the support packages, and
# target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")"
for kind in main test; do
	classes=$target/classes
	[ "$kind" = test ] && classes=$target/test-classes
	mkdir -p "$classes"
	for aar in "$target"/aar-$kind/*.aar; do
		dir=${aar%.aar}
		rm -rf "$dir"
		unzip -q -o "$aar" -d "$dir"
		if [ -f "$dir/classes.jar" ]; then
			unzip -q -o "$dir/classes.jar" -d "$classes"
		fi
	done
done
res=()
packages=yo.lib
for dir in "$target"/aar-main/*/; do
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
	fi
	packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
	--extra-packages "$packages"
