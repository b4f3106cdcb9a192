def y = [2.1, 3.9, 6.2, 7.8]
println "slope = ${(y[3] - y[0]) / 3}"
