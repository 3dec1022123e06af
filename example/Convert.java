/**
 * Does a host program's part: creates Service3, registers a listener that prints each progress
 * message, and runs the service on its own thread, waiting for it to end.
 * Run after the build: java -cp "target/classes:target/dependency/*" example/Convert.java INPUT OUTPUT ENCODING INTERSECT
 */
public class Convert {
	/**
	 * With fewer than four arguments, main prints the usage line and returns normally, so the JVM
	 * exits with status 0.
	 */
	public static void main(String[] args) throws InterruptedException {
		if (args.length < 4) {
			System.out.println("Usage: java -cp \"target/classes:target/dependency/*\" example/Convert.java INPUT OUTPUT ENCODING INTERSECT");
			return;
		}
		// Boolean.parseBoolean is true only for "true" in any letter case; any other fourth
		// argument passes false.
		Service3 service = new Service3(args[0], args[1], args[2], Boolean.parseBoolean(args[3]));
		service.setListener(ev -> System.out.println("Progress: " + ev.getMessage()));
		Thread worker = new Thread(service);
		worker.start();
		// join keeps main waiting until the service's run method has returned.
		worker.join();
	}
}
