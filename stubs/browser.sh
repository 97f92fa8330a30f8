#!/bin/sh
# Stand-in for the web browser that MainStrategyRunner opens on the backtest history page:
# fetches the page it is given and prints it. browser.desktop registers it for http/https links.
echo "Browser stand-in opening $1"
curl -s "$1"
