#!/usr/bin/env bash
# Fetches the web libraries that the packaged pages use from the npm registry and copies them
# into target/assets: leaflet/ (leaflet_map.html, ml_gpx_map.html) and www/jquery.min.js (list pages).
set -eu
npm install --no-save --no-audit --no-fund --no-package-lock --prefix target/npm leaflet@1.9.4 jquery@3.7.1
m=target/npm/node_modules
mkdir -p target/assets/leaflet target/assets/www
cp -r $m/leaflet/dist/leaflet.js $m/leaflet/dist/leaflet.css $m/leaflet/dist/images target/assets/leaflet/
cp $m/jquery/dist/jquery.min.js target/assets/www/
