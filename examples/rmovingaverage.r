# Called by RMovingAverage.java through RStrategy. onOpen and onClose return the orders to send as
# one character vector: "MARKET", side, symbol, quantity, comment; "LIMIT" or "STOP" add a price
# before the comment. NULL sends nothing. The portfolio holds signed quantities by symbol.

closes <- numeric(0)

onOpen <- function(barType, symbol, price, portfolio) NULL

# Always in the market: long while the 10-bar average is above the 30-bar one, short below it
onClose <- function(barType, symbol, bar, portfolio) {
  closes <<- c(closes, bar[["close"]])
  n <- length(closes)
  if (n < 30) return(NULL)
  fast <- mean(closes[(n - 9):n])
  slow <- mean(closes[(n - 29):n])
  position <- if (is.na(portfolio[symbol])) 0 else portfolio[[symbol]]
  if (fast > slow && position <= 0) {
    return(c("MARKET", "BUY", symbol, 1 - position, "fast above slow"))
  }
  if (fast < slow && position >= 0) {
    return(c("MARKET", "SELL", symbol, 1 + position, "fast below slow"))
  }
  NULL
}
