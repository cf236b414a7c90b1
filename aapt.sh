# Unpacks the AARs that Maven copied to target/aar and makes R.java and the resource table with Debian's aapt.
set -e
aar=target/aar
res="-S src/main/res"; pk=""
for f in $aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  unzip -q -o "$d/classes.jar" -d target/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d target/classes -x 'META-INF/*'; done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "${pk#:}" -M src/main/AndroidManifest.xml $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
