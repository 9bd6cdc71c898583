#!/usr/bin/env bash
# The start: runs the app in Robolectric as the phone would and saves a PNG of the screen.
#   bash start.sh [ACTIVITY] [URI] [PNG] [STEPS]
#   ACTIVITY  .AndroidRuler (the launcher, default) or .AndroidRulerLandscape
#   URI       a data URI such as custom:3, as the widget gives (default: none, a plain launch)
#   PNG       where the screen goes (default: screen.png)
#   STEPS     ';'-separated: "tap X Y", "key BACK", "wait MS", "png PATH" (default: none)
# The stand-in servers of stubs/ run during it; -Djdk.net.hosts.file=stubs/hosts points the
# code's host names at them. Extra Maven flags may follow in MVN_FLAGS (e.g. -o -DbuildDir=/tmp/b).
cd "$(dirname "$0")"
png=${3:-screen.png}; case $png in /*) ;; *) png=$PWD/$png ;; esac
exec mvn -q -B $MVN_FLAGS test -Dtest=com.dorbetra.start.Start -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="${1:-.AndroidRuler}" -Dstart.uri="${2:-}" -Dstart.png="$png" -Dstart.steps="${4:-}"
