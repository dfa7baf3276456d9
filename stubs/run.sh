#!/usr/bin/env bash
# Starts the launcher against the portal stand-in (PortalServer) on this machine.
# Usage: stubs/run.sh [signup|auto-login|self-update|uninstall] [launcher settings, e.g. -DLOCALE_CLUBDERSPIELE]
# PORT (8765) is the portal's port, RATE (16) its bandwidth in KB/s, slow enough to sign up while
# the core files download.
# The home folder target/run/GamesClub keeps the installed files between runs.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=${1:-signup}
[ $# -gt 0 ] && shift
port=${PORT:-8765}
rate=${RATE:-16}
missing=""
command -v xdg-open >/dev/null || missing="$missing xdg-utils"
command -v curl >/dev/null || missing="$missing curl"
if [ -n "$missing" ]; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing
fi
mvn -q -B package -DskipTests

work=$PWD/target/run
home=$work/GamesClub
rm -rf "$work/portal" && mkdir -p "$home/synchronizer"
portal_jar=target/synchronizer.jar
if [ "$mode" = self-update ]; then
	# The portal holds a newer build: the same launcher with one more file.
	cp target/synchronizer.jar "$work/newer.jar"
	date > "$work/build.txt"
	jar uf "$work/newer.jar" -C "$work" build.txt
	portal_jar=$work/newer.jar
fi
java -cp target/synchronizer.jar stubs/portal/PortalContent.java "$work/portal" "$portal_jar" >/dev/null
cp target/synchronizer.jar "$home/synchronizer/synchronizer.jar"
[ -f "$home/starter.bin" ] || cp "$work/portal/synchronizer-br/starter.bin" "$home/starter.bin"

java stubs/portal/PortalServer.java "$port" "$work/portal" "$rate" &
portal=$!
trap 'kill $portal' EXIT
until curl -s -o /dev/null "http://localhost:$port/"; do sleep 0.2; done

props=(-DTEST_ENV -DDOWNLOAD_HOST="http://localhost:$port" -DSITE="localhost:$port")
case "$mode" in
	auto-login) props+=(-DAUTO_LOGIN) ;;
	uninstall) props+=(-DUNINSTALL_PREMIUM) ;;
esac
cd "$home"
BROWSER="$OLDPWD/stubs/browser.sh" java "${props[@]}" "$@" -cp synchronizer/synchronizer.jar com.lorrelia.synchronizer.MegaInitializer
# After a self-update the launcher goes on in a child process: wait for it before stopping the portal.
while pgrep -f "DISABLE_ALREADY_RUNNING_CHECK" >/dev/null; do sleep 1; done
