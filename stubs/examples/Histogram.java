public class Histogram {
	public static void main(String[] args) {
		int[] bins = new int[4];
		for (int i = 0; i < 100; i++) bins[i % 4]++;
		System.out.println(java.util.Arrays.toString(bins));
	}
}
