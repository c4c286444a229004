#!/usr/bin/env bash
# Run by Maven in generate-sources: unzips each AAR, puts its classes on the class path (compile ones in
# target/classes, test-only ones in target/aar/test-classes) and links the app's and the AARs' resources
# with Debian's aapt into R classes and target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/aar/x
mkdir -p target/aar/x target/aar/test-classes target/classes target/generated-sources/r
res=() pkgs=()
for aar in target/aar/all/*.aar; do
  name=$(basename "$aar" .aar) dir=target/aar/x/$name
  unzip -qo "$aar" -d "$dir"
  out=target/aar/test-classes
  [ -f "target/aar/main/$name.aar" ] && out=target/classes
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$out"
  if [ "$out" = target/classes ] && [ -d "$dir/res" ]; then
    # aapt 1 does not know aapt2's <id name="x"/> shorthand
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
