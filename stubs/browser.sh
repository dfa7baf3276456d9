#!/bin/sh
# STAND-IN for the user's web browser in runs on this machine: xdg-open hands it the page through
# BROWSER, and it fetches the page as the signed-in user's browser would (the portal stand-in
# signs a user in when its social connect page is visited).
exec curl -s -o /dev/null "$1"
