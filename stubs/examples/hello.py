print("Hello from the examples")
print(sum(range(10)))
