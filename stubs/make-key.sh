#!/bin/sh
# Makes stubs/platform.jks: the key of the platform stand-in (stubs/server/standin), a self-signed
# certificate naming every platform host of stubs/hosts. The tests trust the same file
# (-Djavax.net.ssl.trustStore=stubs/platform.jks, password "standin"; see pom.xml).
cd "$(dirname "$0")" || exit 1
SAN=dns:localhost,ip:127.0.0.1
for h in $(grep -v localhost hosts | cut -d' ' -f2-); do SAN="$SAN,dns:$h"; done
rm -f platform.jks
keytool -genkeypair -keystore platform.jks -storetype PKCS12 -storepass standin -keypass standin \
  -alias standin -keyalg RSA -keysize 2048 -validity 36500 \
  -dname "CN=platform stand-in" -ext "SAN=$SAN"
