var index = new Array(
"canape | 2,5 | canapes",
"lampe | 4 | lampes",
"table | 3,7 | tables")
