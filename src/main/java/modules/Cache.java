package modules;

import java.util.Arrays;

/**
 * Instruction cache of ModulePEPE16, direct mapped: each 16-bit word of the size in bytes is a
 * line, and the word at an address goes to line (address / 2) modulo the number of lines. A line
 * holds the address it caches and the word.
 */
public class Cache {

	private int[] addresses;
	private int[] words;
	private int fill;

	/**
	 * @param size Size in bytes.
	 * @param fill Value every line takes on reset, as address and word; -1 matches no address,
	 * so the cache starts empty.
	 */
	public Cache(int size, int fill) {
		this.addresses = new int[size / 2];
		this.words = new int[size / 2];
		this.fill = fill;
		reset();
	}

	/**
	 * Empties the cache.
	 */
	public void reset() {
		Arrays.fill(addresses, fill);
		Arrays.fill(words, fill);
	}

	private int line(int address) {
		return (address >> 1) % addresses.length;
	}

	/**
	 * Tells whether the word at address is cached.
	 */
	public boolean contains(int address) {
		return (addresses.length > 0) && (addresses[line(address)] == address);
	}

	/**
	 * The cached word at address; only valid when contains(address).
	 */
	public int get(int address) {
		return words[line(address)];
	}

	/**
	 * Caches the word at address, replacing the line's previous word.
	 */
	public void set(int address, int word) {
		if (addresses.length == 0)
			return;
		addresses[line(address)] = address;
		words[line(address)] = word;
	}

}
