/*
 * Stand-in: the in-memory state of the replacement driver web service (stubs/server). It is loaded
 * from driver-data.json (or a file a test hands in) and changed only by DriverServer's functions
 * and its public test methods. Public fields so that tests can read what the app did.
 */
package com.selrerex.daijia.driver.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DriverState {
	public Settings settings = new Settings();
	public Version version = new Version();
	public List<Company> companies = new ArrayList<>();
	public List<Driver> drivers = new ArrayList<>();
	public List<Customer> customers = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<ServiceOrder> serviceOrders = new ArrayList<>();
	public List<Message> messages = new ArrayList<>();

	// kept while the server runs
	public List<Entry> entries = new ArrayList<>();
	public List<Settlement> settlements = new ArrayList<>();
	public List<Invoice> invoices = new ArrayList<>();
	public List<Upload> uploads = new ArrayList<>();
	public List<Report> reports = new ArrayList<>();
	public Map<String, Payment> payments = new LinkedHashMap<>();
	public Map<String, Position> positions = new LinkedHashMap<>();
	public Map<String, List<TracePoint>> trace = new LinkedHashMap<>();
	/** message ids already handed to each driver */
	public Map<String, Set<String>> delivered = new HashMap<>();
	public int sequence = 0;

	public static class Settings {
		/** a driver whose balance is below this may not punch in */
		public BigDecimal minBalance = new BigDecimal("50");
		/** share of each fare taken from the driver's balance */
		public BigDecimal commissionRate = new BigDecimal("0.10");
		/** radius of getWaitCustomer */
		public double nearbyKm = 10;
	}

	public static class Version {
		public int versionCode = 1;
		public String versionName = "1.0";
		/** an app below this versionCode must upgrade (forced dialog, login refused with 998) */
		public int forcedMin = 1;
		public String note = "";
	}

	public static class Company {
		public String id, name, city;
		public List<PriceRow> prices = new ArrayList<>();
		public List<WaitPrice> waitPrices = new ArrayList<>();
	}

	/** Price covers the first Mileage km; each AddMileage km more costs AddPrice; hours StartTime <= h < EndTime */
	public static class PriceRow {
		public String startTime, endTime, mileage, price, addPrice, addMileage;
	}

	/** after Time free minutes the wait costs Price, then AddPrice for each AddTime minutes */
	public static class WaitPrice {
		public String id, time, price, addPrice, addTime;
	}

	public static class Driver {
		public String id, loginName, password, name, phone;
		public BigDecimal balance = BigDecimal.ZERO, deposit = BigDecimal.ZERO;
		/** "0" on duty, "1" off duty */
		public String workStatus = "1";
		public String companyId = "", city = "", county = "", driverNumber = "", driverType = "",
				driving = "", nativePlace = "", idCard = "", accountNumber = "", payTypeName = "",
				star = "5", isCrown = "否", status = "1", email = "", qq = "", province = "", createDate = "";
		public int driverCount;
		public Double latitude, longitude;
		public String startWorkTime = "", endWorkTime = "", phoneKey = "", deviceNumber = "";
	}

	public static class Customer {
		public String id, phone, name;
		public BigDecimal balance = BigDecimal.ZERO;
		public List<Coupon> coupons = new ArrayList<>();
	}

	public static class Coupon {
		public String number, source;
		public BigDecimal fee = BigDecimal.ZERO;
		public boolean used;
	}

	/** status: 1 waiting, 3 taken, 4 reached, 8 in service, 5 finished, 6 cancelled, 7 cancel asked */
	public static class Order {
		public String number, id = "", status = "1", driverId = "", customerPhone = "", userName = "",
				startAddress = "", endAddress = "", startDate = "", endDate = "", payType = "现金",
				discount = "0", companyId = "", city = "", reward = "0", appCoupon = "0",
				freeMileage = "0", startMileage = "0", promotionMoney = "0", note = "", plateNumber = "",
				reachAddress = "";
		public double startLat, startLon, endLat, endLon;
		public boolean uploadPicture;
		// filled as the order moves on
		public String reachedAt = "", startedAt = "", money = "0", orderPrice = "0", mileage = "0",
				waitTime = "0", waitPrice = "0", couponNumber = "", couponPrice = "0", userBalance = "0",
				usedTime = "0", phoneKey = "", deviceNumber = "", computedFare = "";
		public String startWaitTime = "", pauseWaitTime = "";
	}

	/** status: 1 waiting, 3 in service, 5 finished */
	public static class ServiceOrder {
		public String number, status = "1", driverId = "", customerPhone = "", userName = "",
				startAddress = "", startDate = "", endDate = "", price = "0", typeName = "",
				plateNumber = "", remark = "", serviceContent = "", companyId = "", city = "";
	}

	public static class Message {
		public String id, title, content, date = "", push = "0"; // Ispush: "0" new to the driver, "1" read (the app sets it)
	}

	/** one line of a driver's account */
	public static class Entry {
		public String id, driverId, income = "0", pay = "0", date, name, balance, type, isCheck = "0";
	}

	/** isCheck: "1" waiting for review, "0" passed, "3" refused */
	public static class Settlement {
		public String id, driverId, money, accountNumber, payTypeName, companyName, driverName,
				isCheck = "1", date, source = "司机申请";
	}

	public static class Invoice {
		public String orderNumber, userId, phoneNumber, title, address, userName, date;
	}

	public static class Upload {
		public String function, fileName, orderNumber, driverName, date;
		public byte[] bytes;
	}

	public static class Report {
		public String driverId, content, date;
	}

	public static class Position {
		public String driverId, orderNumber, distance, time;
		public double latitude, longitude;
	}

	public static class TracePoint {
		public String orderNumber, locTime, seq, coordType, dispatchState;
		public double latitude, longitude;
	}

	/** status: "1" unpaid, "2" paid (only a test's own call, DriverServer.markPaid, sets it) */
	public static class Payment {
		public String number, orderNumber = "", driverId = "", money = "0", status = "1", date;
	}

	// ---- look-ups ----
	public Driver driver(String idOrLogin) {
		for (Driver d : drivers)
			if (d.id.equals(idOrLogin) || d.loginName.equals(idOrLogin)) return d;
		return null;
	}

	public Order order(String number) {
		for (Order o : orders) if (o.number.equals(number)) return o;
		return null;
	}

	public ServiceOrder serviceOrder(String number) {
		for (ServiceOrder o : serviceOrders) if (o.number.equals(number)) return o;
		return null;
	}

	public Customer customer(String phone) {
		for (Customer c : customers) if (c.phone.equals(phone)) return c;
		return null;
	}

	public Company company(String id) {
		for (Company c : companies) if (c.id.equals(id)) return c;
		return null;
	}

	public Set<String> deliveredTo(String driverId) {
		return delivered.computeIfAbsent(driverId, k -> new HashSet<>());
	}

	public List<TracePoint> traceOf(String orderNumber) {
		return trace.computeIfAbsent(orderNumber, k -> new ArrayList<>());
	}
}
