# Helpers loaded before every R strategy script: they decode the text RStrategy passes to the
# onOpen and onClose functions.

# "SYM;qty;SYM;qty" -> named numeric vector of signed quantities by symbol (empty for "")
decodePortfolio <- function(portfolio) {
  if (!nzchar(portfolio)) return(setNames(numeric(0), character(0)))
  fields <- strsplit(portfolio, ";", fixed = TRUE)[[1]]
  quantities <- as.numeric(fields[c(FALSE, TRUE)])
  names(quantities) <- fields[c(TRUE, FALSE)]
  quantities
}

# "open;high;low;close" -> named numeric vector open, high, low, close
decodeBar <- function(bar) {
  prices <- as.numeric(strsplit(bar, ";", fixed = TRUE)[[1]])
  names(prices) <- c("open", "high", "low", "close")
  prices
}
