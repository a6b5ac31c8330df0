#!/usr/bin/env bash
# Builds one tiny real APK (manifest only) per package name in stubs/apks.txt, with Debian's aapt,
# into <build dir>/classes/stubapk/<package>.apk, so that the backend and ad stand-ins can hand out
# files whose package name the app reads with getPackageArchiveInfo. Build output, not committed.
#   stub-apks.sh <project basedir> <project build dir>
set -euo pipefail
BASE=${1:?basedir}
OUT=${2:?build dir}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
DEST=$OUT/classes/stubapk
W=$OUT/stubapk-work
mkdir -p "$DEST" "$W"
grep -vE '^\s*(#|$)' "$BASE/stubs/apks.txt" | while read -r pkg; do
  [ -f "$DEST/$pkg.apk" ] && continue
  cat > "$W/AndroidManifest.xml" <<MF
<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg"
    android:versionCode="1" android:versionName="1.0">
    <application android:label="$pkg" />
</manifest>
MF
  "$AAPT" package -f -M "$W/AndroidManifest.xml" -I "$FRAMEWORK_RES" -F "$DEST/$pkg.apk"
done
