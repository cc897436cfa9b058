// Stand-in for the host platform: the column types of the in-memory DataSet engine.
package kd.bos.algo;

public enum DataType {
	StringType, IntegerType, LongType, DoubleType, BigDecimalType, AnyType
}
